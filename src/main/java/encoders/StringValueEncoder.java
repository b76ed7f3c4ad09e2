/*
 * Value encoder that casts its input to String and adds it to the context; any non-String value
 * throws ClassCastException.
 */
package encoders;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;

import java.io.IOException;

public final class StringValueEncoder implements ValueEncoder<Object> {
    public static final StringValueEncoder INSTANCE = new StringValueEncoder();

    @Override
    public void encode(Object object, ValueEncoderContext valueEncoderContext) throws IOException {
        // 将字符串转换成json值
        valueEncoderContext.add((String) object);
    }
}
