package extras;

/**
 * Its class name is the key of the Intent extra (true) with which the sign-in opens the home screen
 * (PasswordFragment.completeLogin).
 */
public final class LoginExtra {

    private LoginExtra() {
    }
}
