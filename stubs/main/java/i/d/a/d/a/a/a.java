// Stand-in for the store's AppUpdateInfo: n() is the update availability (1 not available, 2 available).
package i.d.a.d.a.a;

public class a {
    private final int updateAvailability;

    a(int updateAvailability) {
        this.updateAvailability = updateAvailability;
    }

    public int n() {
        return updateAvailability;
    }
}
