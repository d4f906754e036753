attribute vec4 position;
attribute vec4 camTexCoordinate;
uniform mat4 camTextureTransform;
varying vec2 v_texCoordinate;

void main() {
    v_texCoordinate = (camTextureTransform * camTexCoordinate).xy;
    gl_Position = position;
}
