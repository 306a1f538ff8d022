package com.torteria.tvbox.models;

import java.util.Objects;

/**
 * Device-code login grant: the code the user types at webAddress, the data for the QR code and the
 * lifetime in seconds. The empty model (no code) means no grant is pending.
 */
public class DeviceAuthDataModel {
    public final String code;
    public final String webAddress;
    public final String qrData;
    public final int expiresIn;

    public DeviceAuthDataModel(String code, String webAddress, String qrData, int expiresIn) {
        // Nulls become empty strings, so a missing code and an absent code compare alike.
        this.code = code != null ? code : "";
        this.webAddress = webAddress != null ? webAddress : "";
        this.qrData = qrData != null ? qrData : "";
        this.expiresIn = expiresIn;
    }

    public DeviceAuthDataModel() {
        // Empty strings and expiresIn 0 form the model that means no grant is pending.
        this(null, null, null, 0);
    }

    @Override
    public final boolean equals(Object o) {
        if(!(o instanceof DeviceAuthDataModel))
            return false;

        DeviceAuthDataModel src = (DeviceAuthDataModel) o;

        return expiresIn == src.expiresIn && Objects.equals(code, src.code) && Objects.equals(webAddress, src.webAddress) && Objects.equals(qrData, src.qrData);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(code, webAddress, qrData, expiresIn);
    }
}
