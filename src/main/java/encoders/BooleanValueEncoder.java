/*
 * Value encoder that unboxes a Boolean and adds it to the context as a primitive boolean; any
 * other type fails the cast, and null fails unboxing.
 */
package encoders;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class BooleanValueEncoder implements ValueEncoder<Object> {
    public static final BooleanValueEncoder INSTANCE = new BooleanValueEncoder();

    @Override
    public void encode(Object object, ValueEncoderContext valueEncoderContext) throws IOException {
        // 将布尔类型转换成json值
        valueEncoderContext.add(((Boolean) object).booleanValue());
    }
}
