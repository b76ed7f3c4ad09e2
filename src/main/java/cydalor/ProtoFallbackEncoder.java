/*
 * Object encoder that never writes output: every encode call fails with an EncodingException
 * naming the value's canonical class. A null value fails earlier, with a NullPointerException from
 * getClass.
 */
package cydalor;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import app.support.text.util.MathUtil;

public final class ProtoFallbackEncoder implements ObjectEncoder<Object> {
    public static final ProtoFallbackEncoder INSTANCE = new ProtoFallbackEncoder();

    @Override
    public void encode(Object object, ObjectEncoderContext objectEncoderContext) {
        // 抛出没找到给定类型的Encoder编码器的异常
        throw new EncodingException(MathUtil.startBuilder("Couldn't find encoder for type ")
                .append(object.getClass().getCanonicalName()).toString());
    }
}
