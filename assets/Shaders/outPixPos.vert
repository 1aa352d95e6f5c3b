uniform mat4 uMxVP;
attribute vec4 aPos;
attribute vec4 aColor;
attribute vec2 aTexCoord;
varying vec4 vColor;
varying vec2 vTex;
varying vec2 vPix;
void main() {
	vColor = aColor;
	vTex = aTexCoord;
	vPix = aPos.xy;
	gl_Position = uMxVP * aPos;
}
