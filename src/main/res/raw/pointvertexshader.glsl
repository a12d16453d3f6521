// Model points, each in its own (picking) colour.
attribute vec3 aVertexPos;
attribute vec4 aVertexColor;

uniform mat4 uMVMatrix;
uniform mat4 uPMatrix;
uniform vec3 uColor;
uniform float uSize;
uniform int clipPlane;
uniform float flipClip;
uniform vec3 clipTrans;

varying vec4 vColor;
varying float vClip;

void main() {
    vec3 side = flipClip * (aVertexPos - clipTrans);
    vClip = clipPlane == 0 ? side.x : (clipPlane == 1 ? side.y : (clipPlane == 2 ? side.z : 1.0));
    vColor = aVertexColor;
    gl_PointSize = uSize > 0.0 ? uSize : 10.0;
    gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPos, 1.0);
}
