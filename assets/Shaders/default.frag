precision mediump float;
uniform sampler2D uTex;
uniform bool useTex;
varying vec4 vColor;
varying vec2 vTex;
void main() {
	vec4 c = vColor;
	if (useTex) c *= texture2D(uTex, vTex);
	gl_FragColor = c;
}
