package obmeren.rest;

/**
 * Holds the server's base URL, such as http://localhost:3000/, and puts it in front of relative
 * paths.
 */
public class ApiConfig {

    private final String mBaseUrl;

    public ApiConfig(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public String buildFor(String path) {
        // This is plain concatenation, so the base must end in "/" and paths must not start with
        // one.
        return mBaseUrl + path;
    }
}
