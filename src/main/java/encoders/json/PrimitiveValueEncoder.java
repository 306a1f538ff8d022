/*
 * Value encoder that writes one primitive into the ValueEncoderContext it is handed. Kind 0 treats
 * the value as a String and any other kind as a Boolean, and each path casts both arguments and
 * calls add once.
 */
package encoders.json;

import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import java.io.IOException;

public final class PrimitiveValueEncoder implements ValueEncoder {
    public final int kind;

    public PrimitiveValueEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object value, Object context)
            throws IOException {
        // The kind must match the runtime type of value. A mismatch, such as kind 0 with a
        // Boolean, throws ClassCastException at the cast before anything is added.
        switch (kind) {
            case 0: {
                String string = (String) value;
                ValueEncoderContext valueEncoderContext = (ValueEncoderContext) context;
                FallbackObjectEncoder fallbackObjectEncoder = JsonDataEncoderBuilder.e;
                valueEncoderContext.add(string);
                return;
            }
            default: {
                Boolean bool = (Boolean) value;
                ValueEncoderContext valueEncoderContext = (ValueEncoderContext) context;
                FallbackObjectEncoder fallbackObjectEncoder = JsonDataEncoderBuilder.e;
                valueEncoderContext.add(bool);
                return;
            }
        }
    }
}
