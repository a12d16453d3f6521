precision mediump float;

uniform vec3 uColor;

varying float vClip;

void main() {
    if (vClip < 0.0)
        discard;
    gl_FragColor = vec4(uColor, 1.0);
}
