/*
 * Example.java: a short walk through the library.
 *
 *   mvn -B test
 *   java -cp target/classes example/Example.java <username> <password> <file>
 */

import AKT.CryptoModule.Encryption.uisAES;
import AKT.CryptoModule.uiscm;
import AKT.Zecure.ZecureJ;

public class Example {

    public static void main(String[] args) {
        if (args.length < 3) {
            System.out.println("usage: java -cp target/classes example/Example.java <username> <password> <file>");
            return;
        }
        String username = args[0], password = args[1], file = args[2];

        // The self-test result is only printed; its return value is not checked, so the walk goes
        // on whatever the status says.
        uiscm cm = new uiscm();
        cm.PerformSelfTest();
        System.out.println("Self-test: " + cm.GetModuleStatus());

        cm.SetUsername(username);
        cm.SetPassword(password);
        // Credentials that are too short, such as a five-character username, are refused here
        // before any key is derived.
        if (!cm.VerifyU_and_P()) {
            System.out.println("Login refused: " + cm.GetModuleStatus() + " (error " + cm.GetLastError() + ")");
            return;
        }
        // The short-circuit keeps the order: SetLocalKey runs only after
        // SetInitialAuthenticationKey has succeeded, and either failure ends the walk with the
        // module's error code.
        if (!cm.SetInitialAuthenticationKey() || !cm.SetLocalKey()) {
            System.out.println("Login failed: " + cm.GetModuleStatus() + " (error " + cm.GetLastError() + ")");
            return;
        }
        System.out.println("C value: " + cm.GetCValue());

        // DecryptText is called on the same module, so it uses the same local key that EncryptText
        // used.
        String cipherText = cm.EncryptText("A line of text.");
        System.out.println("Text encrypted: " + cipherText);
        System.out.println("Text decrypted: " + cm.DecryptText(cipherText));

        // ZgetPB gets the same key file, username and password that CreateKey got, and the aes
        // object it fills serves both file operations below.
        String keyFile = file + ".key";
        byte[] fek = new byte[32];
        ZecureJ.CreateKey(keyFile, username, password, fek);
        uisAES aes = new uisAES();
        ZecureJ.ZgetPB(keyFile, username, password, aes);
        System.out.println("Key file written: " + keyFile);

        // Decryption is given the .gr8 name and the same aes object, so it depends on encryption
        // having succeeded; each call's answer is printed, not checked.
        System.out.println("Encrypted, answer " + ZecureJ.encryptFile(file, aes, false) + ": " + file + ".gr8");
        System.out.println("Decrypted, answer " + ZecureJ.decryptFile(file + ".gr8", aes, false) + ": " + file);
    }
}
