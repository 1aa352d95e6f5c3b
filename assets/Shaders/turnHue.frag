precision mediump float;
uniform sampler2D uTex;
uniform bool useTex;
uniform float uTime;
varying vec4 vColor;
varying vec2 vTex;
void main() {
	vec4 c = vColor;
	if (useTex) c *= texture2D(uTex, vTex);
	vec3 k = vec3(0.57735);
	float a = cos(uTime), b = sin(uTime);
	c.rgb = c.rgb * a + cross(k, c.rgb) * b + k * dot(k, c.rgb) * (1.0 - a);
	gl_FragColor = c;
}
