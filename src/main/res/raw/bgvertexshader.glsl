// Background gradient quad and section plane, coloured per vertex.
attribute vec4 Position;
attribute vec3 Normal;
attribute vec4 SourceColor;

uniform mat4 uProjectionMatrix;
uniform mat4 uModelViewMatrix;

varying vec4 DestinationColor;

void main() {
    DestinationColor = SourceColor;
    gl_Position = uProjectionMatrix * uModelViewMatrix * Position;
}
