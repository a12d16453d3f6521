// Single points (measurement highlights) in one colour and size.
attribute vec3 aVertexPos;

uniform mat4 uMVMatrix;
uniform mat4 uPMatrix;
uniform float uSize;
uniform int clipPlane;
uniform float flipClip;
uniform vec3 clipTrans;

varying float vClip;

void main() {
    vec3 side = flipClip * (aVertexPos - clipTrans);
    vClip = clipPlane == 0 ? side.x : (clipPlane == 1 ? side.y : (clipPlane == 2 ? side.z : 1.0));
    gl_PointSize = uSize;
    gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPos, 1.0);
}
