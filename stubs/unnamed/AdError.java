// Stand-in for the ad-mediation library's ad error: why a request gave no ad.
package unnamed;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
