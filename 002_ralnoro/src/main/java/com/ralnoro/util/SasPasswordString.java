package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Passwords as SAS configuration files hold them: either plain, or encoded as
 * "{sas001}" followed by the base64 form of the UTF-8 bytes.
 */
public final class SasPasswordString
{
    private static final Pattern ENCODED = Pattern.compile("\\{(sas\\d{3})\\}(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private SasPasswordString()
    {
    }

    /**
     * Returns the plain password.
     * @throws IllegalArgumentException for an encoding other than sas001 or bad base64
     */
    public static String decode(String password)
    {
        if (password == null)
            return null;
        Matcher m = ENCODED.matcher(password);
        if (!m.matches())
            return password;
        if (!m.group(1).equalsIgnoreCase("sas001"))
            throw new IllegalArgumentException("Unsupported password encoding: {" + m.group(1) + "}");
        return new String(Base64.getDecoder().decode(m.group(2).trim()), StandardCharsets.UTF_8);
    }
}
