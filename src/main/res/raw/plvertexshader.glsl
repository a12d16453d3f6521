// Polylines (edges, curves, PMI, boxes) in one colour, clipped like the model.
attribute vec3 aVertexPos;

uniform mat4 uMVMatrix;
uniform mat4 uPMatrix;
uniform int clipPlane;
uniform vec3 flipClip;
uniform vec3 clipTrans;

varying float vClip;

void main() {
    vec3 side = flipClip * (aVertexPos - clipTrans);
    vClip = clipPlane == 0 ? side.x : (clipPlane == 1 ? side.y : (clipPlane == 2 ? side.z : 1.0));
    gl_Position = uPMatrix * uMVMatrix * vec4(aVertexPos, 1.0);
}
