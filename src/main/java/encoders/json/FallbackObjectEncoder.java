/*
 * Object encoder that rejects whatever it is given: both branches of the kind switch throw an
 * EncodingException naming the value's canonical class name, so any type routed here fails to
 * encode.
 */
package encoders.json;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

public final class FallbackObjectEncoder implements ObjectEncoder {
    public final int kind;

    public FallbackObjectEncoder(int kind) {
        this.kind = kind;
    }

    @Override
    public final void encode(Object obj, Object encoder) {
        // The kind value only selects a case, and both cases throw. A null obj throws
        // NullPointerException from getClass before the message is built.
        switch (kind) {
            case 0:
                FallbackObjectEncoder fallbackObjectEncoder = JsonDataEncoderBuilder.e;
                throw new EncodingException(
                        "Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            default:
                throw new EncodingException(
                        "Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        }
    }
}
