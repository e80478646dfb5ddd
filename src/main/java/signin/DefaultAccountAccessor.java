/*
 * A stub whose getAccount always throws UnsupportedOperationException, so any caller asking it for
 * an account gets an exception.
 */
package signin;

import android.accounts.Account;

public class DefaultAccountAccessor extends AccountAccessor.AccountAccessorStub {
    public static final int NONE = 0;

    @Override
    public Account getAccount() {
        throw new UnsupportedOperationException();
    }
}
