attribute vec4 position;
attribute vec2 texCoordinate;
uniform mat4 scaleTransform;
varying vec2 v_texCoordinate;

void main() {
    v_texCoordinate = texCoordinate;
    gl_Position = scaleTransform * position;
}
