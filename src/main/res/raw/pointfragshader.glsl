precision mediump float;

varying vec4 vColor;
varying float vClip;

void main() {
    if (vClip < 0.0)
        discard;
    gl_FragColor = vColor;
}
