precision mediump float;

varying vec4 DestinationColor;

void main() {
    gl_FragColor = DestinationColor;
}
