uniform mat4 uMxVP;
attribute vec4 aPos;
attribute vec4 aColor;
attribute vec2 aTexCoord;
attribute float aVertId;
attribute vec2 aVec2XY;
varying vec4 vColor;
varying vec2 vTex;
void main() {
	vColor = aColor;
	vTex = aTexCoord;
	gl_Position = uMxVP * (aPos + vec4(aVec2XY * step(1.5, aVertId), 0.0, 0.0));
}
