// The lit windows of a building. A window shows when its room, shifted by uRoomIndexOffset and
// wrapped at uRoomCount, is at most uMaxLitRoomIndex; its colour then goes through the air colour
// transform (multiply, then add).
#ifdef VERTEX
attribute vec2 aPosition;
attribute vec4 aColor;
attribute float aRoomIndex;
uniform mat4 uMVMatrix;
uniform int uRoomCount;
uniform int uMaxLitRoomIndex;
uniform int uRoomIndexOffset;
varying vec4 vColor;

void main() {
    float room = mod(aRoomIndex + float(uRoomIndexOffset), float(uRoomCount));
    vColor = room <= float(uMaxLitRoomIndex) ? aColor : vec4(0.0);
    gl_Position = uMVMatrix * vec4(aPosition, 0.0, 1.0);
}
#endif

#ifdef FRAGMENT
precision mediump float;
uniform vec4 uCtMultiply;
uniform vec4 uCtAdd;
varying vec4 vColor;

void main() {
    gl_FragColor = vColor * uCtMultiply + uCtAdd * vColor.a;
}
#endif
