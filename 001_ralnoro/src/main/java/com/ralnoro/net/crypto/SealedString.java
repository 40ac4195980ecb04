package com.ralnoro.net.crypto;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Keeps a secret (a password) in memory masked with a random pad of its own,
 * so that the characters are not held in clear; {@link #getCharacters()} returns them.
 */
public final class SealedString implements Serializable
{
    private static final long serialVersionUID = 1L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final char[] m_sealed;
    private final char[] m_pad;

    /** Seals a copy of the characters; the caller may then clear its array. */
    public SealedString(char[] characters)
    {
        int n = characters == null ? 0 : characters.length;
        m_sealed = new char[n];
        m_pad = new char[n];
        for (int i = 0; i < n; i++)
        {
            m_pad[i] = (char) RANDOM.nextInt(0x10000);
            m_sealed[i] = (char) (characters[i] ^ m_pad[i]);
        }
    }

    /** A new array holding the characters in clear. */
    public char[] getCharacters()
    {
        char[] clear = new char[m_sealed.length];
        for (int i = 0; i < clear.length; i++)
            clear[i] = (char) (m_sealed[i] ^ m_pad[i]);
        return clear;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof SealedString))
            return false;
        char[] a = getCharacters();
        char[] b = ((SealedString) o).getCharacters();
        boolean eq = Arrays.equals(a, b);
        Arrays.fill(a, '\0');
        Arrays.fill(b, '\0');
        return eq;
    }

    public int hashCode()
    {
        return m_sealed.length;
    }

    /** Never shows the secret. */
    public String toString()
    {
        return "SealedString[" + m_sealed.length + "]";
    }
}
