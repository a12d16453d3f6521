precision mediump float;

uniform vec3 uLightDir1;
uniform vec3 uLightDir2;
uniform vec3 uAmbient;
uniform vec3 uDiffuse;
uniform vec3 uSpecular;
uniform float shininess;
uniform float transparency;
uniform sampler2D uSampler;
// 1.0 when the material has a texture
uniform float textureFlag;

varying vec3 vNormal;
varying vec2 vTextureCoord;
varying float vClip;

vec3 light(vec3 n, vec3 dir) {
    vec3 l = normalize(dir);
    // two-sided: back faces are lit as well
    float diffuse = abs(dot(n, l));
    float specular = pow(abs(dot(n, normalize(l + vec3(0.0, 0.0, 1.0)))), max(shininess, 1.0));
    return uDiffuse * diffuse + uSpecular * specular;
}

void main() {
    if (vClip < 0.0)
        discard;
    vec3 n = normalize(vNormal);
    vec3 color = uAmbient + light(n, uLightDir1) + light(n, uLightDir2);
    if (textureFlag > 0.5)
        color *= texture2D(uSampler, vTextureCoord).rgb;
    gl_FragColor = vec4(clamp(color, 0.0, 1.0), transparency);
}
