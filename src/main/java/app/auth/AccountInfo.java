/*
 * Parcelable record of an account reference: a version, flags, an account name and an Account
 * object, written as numbered fields, with its CREATOR from ParcelCreatorFactory(15).
 */
package app.auth;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import parcel.ParcelableBase;
import parcelwriter.ParcelWriter;
import app.parcel.ParcelCreatorFactory;

public final class AccountInfo extends ParcelableBase {
    public static final Parcelable.Creator<AccountInfo> CREATOR = new ParcelCreatorFactory(15);
    public final Account account; public final int flags; public final String accountName; public final int version;
    public AccountInfo(int version, int flags, String accountName, Account account) {
        this.version = version;
        this.flags = flags;
        this.accountName = accountName;
        // A name given without an Account becomes an Account of type "com.google". A supplied
        // Account is kept as is even if the name differs, and a null account with an empty name
        // stays null.
        if ((account == null) && !TextUtils.isEmpty(accountName)) {
            this.account = new Account(accountName, "com.google");
        } else {
            this.account = account;
        }
    }
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = ParcelWriter.beginHeader(20293, parcel);
        // Fields are written with ids 1 through 4 in this order; each int gets an explicit header
        // before its writeInt.
        ParcelWriter.writeHeader(parcel, 1, 4); parcel.writeInt(version);
        ParcelWriter.writeHeader(parcel, 2, 4); parcel.writeInt(flags);
        ParcelWriter.writeString(parcel, 3, accountName, false);
        ParcelWriter.writeParcelable(parcel, 4, account, i, false);
        ParcelWriter.endHeader(headerStart, parcel);
    }
}
