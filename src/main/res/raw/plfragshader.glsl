precision mediump float;

uniform vec4 uColor;

varying float vClip;

void main() {
    if (vClip < 0.0)
        discard;
    gl_FragColor = uColor;
}
