attribute vec4 position;
attribute vec2 texCoordinate;
varying vec2 v_texCoordinate;

void main() {
    v_texCoordinate = texCoordinate;
    gl_Position = position;
}
