/*
 * Object encoder whose encode always throws an EncodingException and writes nothing. For a local
 * or anonymous class getCanonicalName returns null, so the message then ends in "null".
 */
package encoders;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.support.text.util.MathUtil;

public final class FallbackObjectEncoder implements ObjectEncoder<Object> {
    public static final FallbackObjectEncoder INSTANCE = new FallbackObjectEncoder();

    @Override
    public void encode(Object object, ObjectEncoderContext objectEncoderContext) {
        // 抛出没找到给定类型的Encoder编码器的异常
        throw new EncodingException(MathUtil.startBuilder("Couldn't find encoder for type ")
                .append(object.getClass().getCanonicalName()).toString());
    }
}
