package platform;

/**
 * Receives the result of Platform.login and the SDK's own logout.
 */
public interface LogListener {
    void loginSucess(User user);

    void loginFailed(User user);

    void logOut();
}
