precision mediump float;
uniform sampler2D uTex;
uniform bool useTex;
uniform float uTime;
varying vec4 vColor;
varying vec2 vTex;
varying vec2 vPix;
void main() {
	vec4 c = vColor;
	if (useTex) c *= texture2D(uTex, vTex);
	float w = max(0.0, sin(vPix.x * 0.02 - uTime * 4.0));
	gl_FragColor = vec4(min(c.rgb * (1.0 + 0.6 * w), 1.0), c.a);
}
