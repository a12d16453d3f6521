// Model meshes: lit, optionally textured, clipped by one axis-aligned section plane.
attribute vec3 aVertexPos;
attribute vec3 aVertexNormal;
attribute vec2 aTextureCoord;

uniform mat4 uMVMatrix;
uniform mat4 uPMatrix;
uniform mat3 uNMatrix;
uniform mat4 uWorldMatrix;
uniform vec3 startVertex;
uniform float meshSize;
uniform float uvSize;
uniform vec3 worldCenter;
// -1 no section, 0 x, 1 y, 2 z; the kept side is where flipClip * (position - clipTrans) >= 0
uniform int clipPlane;
uniform vec3 flipClip;
uniform vec3 clipTrans;

varying vec3 vNormal;
varying vec2 vTextureCoord;
varying float vClip;

void main() {
    vec4 world = uWorldMatrix * vec4(aVertexPos, 1.0);
    vec3 side = flipClip * (world.xyz - clipTrans);
    vClip = clipPlane == 0 ? side.x : (clipPlane == 1 ? side.y : (clipPlane == 2 ? side.z : 1.0));
    vNormal = normalize(uNMatrix * aVertexNormal);
    vTextureCoord = aTextureCoord;
    gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPos, 1.0);
}
