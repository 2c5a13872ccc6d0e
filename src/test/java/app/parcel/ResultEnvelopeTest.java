package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.accounts.Account;
import android.content.Intent;
import android.os.Parcel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.AccountInfo;
import app.result.ActivityResult;

@RunWith(RobolectricTestRunner.class)
public class ResultEnvelopeTest {

    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.writeInt(0x7E57);
        parcel.setDataPosition(0);
        return parcel;
    }

    /** A nested envelope, map and entries read back through CREATOR, with the parcel left after it. */
    @Test
    public void envelopeRoundTripsThroughItsCreator() {
        ArrayList entries = new ArrayList();
        entries.add(new NamedIdEntry("alpha", 7));
        entries.add(new NamedIdEntry("beta", 20));
        Parcel parcel = written(new ResultEnvelope(3, new NameIdMap(1, entries)));

        ResultEnvelope back = ResultEnvelope.CREATOR.createFromParcel(parcel);

        assertEquals(3, back.code);
        assertEquals(1, back.payload.code);
        assertEquals(Integer.valueOf(7), back.payload.nameToId.get("alpha"));
        assertEquals("beta", back.payload.idToName.get(20));
        assertEquals(0x7E57, parcel.readInt());
        parcel.recycle();
    }

    /** A missing optional field is skipped on write and read back as null; the account is rebuilt from the name. */
    @Test
    public void accountInfoKeepsFieldsAndRebuildsAccountFromName() {
        Parcel parcel = written(new AccountInfo(2, 5, "user@example.com", null));

        AccountInfo back = AccountInfo.CREATOR.createFromParcel(parcel);

        assertEquals(2, back.version);
        assertEquals(5, back.flags);
        assertEquals(new Account("user@example.com", "com.google"), back.account);
        assertEquals(0x7E57, parcel.readInt());

        Parcel empty = written(new AccountInfo(1, 0, null, null));
        AccountInfo none = AccountInfo.CREATOR.createFromParcel(empty);
        assertNull(none.accountName);
        assertNull(none.account);
        parcel.recycle();
        empty.recycle();
    }

    /** The activity result's optional intent is read back only when its marker says one follows. */
    @Test
    public void activityResultKeepsCodeAndOptionalIntent() {
        Parcel withIntent = written(new ActivityResult(new Intent("x.ACTION"), -1));
        ActivityResult back = ActivityResult.CREATOR.createFromParcel(withIntent);
        assertEquals(-1, back.resultCode);
        assertEquals("x.ACTION", back.data.getAction());
        assertEquals(0x7E57, withIntent.readInt());

        Parcel without = written(new ActivityResult(null, 0));
        ActivityResult none = ActivityResult.CREATOR.createFromParcel(without);
        assertNull(none.data);
        assertEquals(0x7E57, without.readInt());
        withIntent.recycle();
        without.recycle();
    }
}
