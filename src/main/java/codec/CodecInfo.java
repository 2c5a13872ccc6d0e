package codec;

import app.audio.AudioInfo;

/**
 * Codec information of a device, handed on as it came.
 */
public class CodecInfo extends AudioInfo {
}
