package com.brivitra.patientengagement.core;

import java.nio.charset.StandardCharsets;

public final class BuildConfig {

    public static final byte[] encodedKeyOne = "YOUR_KEY_ONE_HERE".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] encodedKeyTwo = "YOUR_KEY_TWO_HERE".getBytes(StandardCharsets.US_ASCII);
}
