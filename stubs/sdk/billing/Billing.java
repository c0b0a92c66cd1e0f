package billing;

/**
 * Stand-in for the payment service (a billing SDK that can't be had here). Every payment
 * answers unpaid; only a test's own call to {@link #setPaidForTest(boolean)} makes it answer paid.
 */
public final class Billing {

    public interface Callback {
        void onResult(boolean paid, String msg);
    }

    private static volatile boolean paid;

    private Billing() {
    }

    /** For tests only. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Pays the order; answers at once. */
    public static void pay(String orderId, int payType, Callback callback) {
        callback.onResult(paid, paid ? "支付成功" : "支付未完成");
    }
}
