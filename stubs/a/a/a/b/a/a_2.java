// The host map app's stand-in: the checked exception thrown when there is no session with the host.
package a.a.a.b.a;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
