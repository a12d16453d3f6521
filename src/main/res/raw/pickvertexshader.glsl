// Picking pass: every mesh in its flat id colour. The section uniforms are declared but not
// applied, since the picking pass never sets them.
attribute vec3 aVertexPos;

uniform mat4 uMVMatrix;
uniform mat4 uPMatrix;
uniform mat4 uWorldMatrix;
uniform vec3 startVertex;
uniform float meshSize;
uniform vec3 worldCenter;
uniform int clipPlane;
uniform vec3 flipClip;
uniform vec3 clipTrans;

void main() {
    gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPos, 1.0);
}
