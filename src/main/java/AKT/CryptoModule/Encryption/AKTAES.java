/*
 * Wraps the JCE AES cipher in ECB mode without padding so callers can work on one 16-byte block at
 * a time. InitializeSea copies the given key into a CONST.AES_KEY_SIZE buffer and builds one
 * encrypting and one decrypting Cipher from it. aes_enc and aes_dec both pass through Block, which
 * runs one doFinal on those shared ciphers. ZeroizeKey drops both ciphers, and InitializeSea calls
 * it first, so a failed initialization leaves no earlier key in place.
 */
package AKT.CryptoModule.Encryption;

import AKT.Common.CONST;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AKTAES.java
 *
 * AES-256 on single 16-byte blocks. A key is zero-padded or cut to 32 bytes.
 */
public class AKTAES {
    private Cipher m_Encrypt = null;
    private Cipher m_Decrypt = null;

    public AKTAES() {
    }

    public void ZeroizeKey() {
        m_Encrypt = null;
        m_Decrypt = null;
    }

    // each char's low 8 bits are one key byte
    public boolean InitializeSea(char[] in_key) {
        if (in_key == null) return false;
        byte[] baKey = new byte[in_key.length];
        for (int iLoop = 0; iLoop < in_key.length; iLoop++) {
            baKey[iLoop] = (byte) in_key[iLoop];
        }
        return InitializeSea(baKey);
    }

    public boolean InitializeSea(byte[] in_key) {
        ZeroizeKey();
        // A null or empty key returns false after the old ciphers are already gone, so the object
        // is then unkeyed.
        if ((in_key == null) || (in_key.length == 0)) return false;

        byte[] baKey = new byte[CONST.AES_KEY_SIZE];
        // Short keys are zero-filled and long ones cut: a 20-byte key fills bytes 0..19 and leaves
        // 20..31 zero, and a 40-byte key keeps only its first 32 bytes.
        System.arraycopy(in_key, 0, baKey, 0, Math.min(in_key.length, CONST.AES_KEY_SIZE));
        try {
            SecretKeySpec keySpec = new SecretKeySpec(baKey, "AES");
            m_Encrypt = Cipher.getInstance("AES/ECB/NoPadding");
            m_Encrypt.init(Cipher.ENCRYPT_MODE, keySpec);
            m_Decrypt = Cipher.getInstance("AES/ECB/NoPadding");
            m_Decrypt.init(Cipher.DECRYPT_MODE, keySpec);
        } catch (GeneralSecurityException e) {
            System.out.println("AKTAES: InitializeSea error: " + e.toString());
            ZeroizeKey();
            return false;
        }
        return true;
    }

    // one 16-byte block from in into out; nk is the key length in words (8)
    public void aes_enc(byte[] in, byte[] out, int nk) {
        Block(m_Encrypt, in, out);
    }

    public void aes_dec(byte[] in, byte[] out, int nk) {
        Block(m_Decrypt, in, out);
    }

    private void Block(Cipher cipher, byte[] in, byte[] out) {
        try {
            // ECB without padding takes exactly one block from offset 0 of in and writes it at
            // offset 0 of out, and doFinal leaves the cipher ready for the next block.
            cipher.doFinal(in, 0, CONST.BLOCK_SIZE, out, 0);
        } catch (GeneralSecurityException e) {
            // Checked cipher errors, such as an out array shorter than a block, are rethrown
            // unchecked so aes_enc and aes_dec need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
