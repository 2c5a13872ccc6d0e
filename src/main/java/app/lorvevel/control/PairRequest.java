/*
 * Delivers one device response to two receivers: the owning Ab1568DeviceControl, through
 * notifyRead or notifyChanged, and the listener stored on the FlowRequest, through onRead or
 * onChanged, with a debug log line between them. A constructor captures all inputs into final
 * fields, and run() picks read or changed from mode. In mode 0 the choice comes from the ordinal
 * of the request's type, matched against two fixed lists, and an ordinal in neither list produces
 * no call. Mode 0 catches exceptions and logs them through the owner's logger7, while other modes
 * let them leave run().
 */
package app.lorvevel.control;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * All fields are final and set only in a constructor, so the work run() does is fixed when the
 * object is built, and it can be passed to anything that takes a Runnable.
 */
public final  class PairRequest implements Runnable
{

// 0: pick read or changed by the command type, 1: always read, other: always changed
public final int mode;
public final Ab1568DeviceControl  owner;
public final LorvevelStatusCode status;
public final LorvevelBaseMsg msg;
/**
 * Supplies the type whose ordinal steers mode 0, and the listener, which may be null, for the
 * second notification.
 */
public final FlowRequest state;

    /**
     * Takes the mode as its last argument, so the caller chooses between forced read, forced
     * changed or type-based dispatch.
     */
    public PairRequest(Ab1568DeviceControl owner, LorvevelStatusCode status, LorvevelBaseMsg msg, FlowRequest state, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.status = status;
        this.msg = msg;
        this.state = state;
    }

    @Override
public final void run() {
                   switch (mode)
                   {
                       case 0:
                       {
                           Ab1568DeviceControl owner = this.owner;
                           FlowRequest curState = this.state;
                           int ordinal;
                           Exception error;
                           // Reading the ordinal is guarded. A null state or null type throws
                           // here, the exception is logged, and run() returns before either
                           // receiver is called.
                           try {
                               ordinal = curState.type.ordinal();
                           }
                               catch (Exception ex)
                           {
                               error = ex;
                               owner.logger7.e(error);
                               return;
                           }
                           LorvevelBaseMsg msg = this.msg;
                           LorvevelStatusCode status = this.status;
                           switch (ordinal)
                           {
                               // Ordinals in this group take the read path. For example, ordinal 5
                               // calls notifyRead, logs updateOnRead and then calls
                               // listener.onRead with the same status and msg.
                               case 5:
                               case 7:
                               case 11:
                               case 13:
                               case 15:
                               case 17:
                               case 19:
                               case 24:
                               case 25:
                               case 27:
                               case 28:
                               case 29:
                               case 33:
                               case 35:
                               case 37:
                               case 38:
                               case 39:
                               case 42:
                               case 44:
                               case 46:
                               case 54:
                               case 62:
                               case 63:
                               case 60:
                               case 65:
                               case 66:
                               case 68:
                               case 69:
                               case 72:
                               case 74:
                               case 71:
                               case 76:
                               case 141:
                                   // One try covers all three steps, so if notifyRead or the log
                                   // call throws, the listener is not called. The exception is
                                   // kept in error, and break jumps to the logging after the
                                   // switch.
                                   try {
                                       owner.notifyRead(status, msg);
                                       owner.logger7.d(owner.tag, "state = updateOnRead: " + curState.type);
                                       LorvevelDeviceListener listener = curState.listener;
                                       if (listener != null)
                                       {
                                           listener.onRead(status, msg);
                                       }
                                       // Returning here skips the error logging that follows the
                                       // switch.
                                       return;
                                   }
                                       catch (Exception ex)
                                   {
                                       error = ex;
                                       break;
                                   }
                               // Ordinals here take the changed path through notifyChanged and
                               // onChanged. An ordinal is in at most one of the two groups, since
                               // a switch cannot repeat a label.
                               case 6:
                               case 8:
                               case 12:
                               case 14:
                               case 16:
                               case 18:
                               case 20:
                               case 21:
                               case 26:
                               case 34:
                               case 36:
                               case 40:
                               case 43:
                               case 45:
                               case 47:
                               case 55:
                               case 56:
                               case 57:
                               case 58:
                               case 59:
                               case 64:
                               case 61:
                               case 67:
                               case 70:
                               case 73:
                               case 75:
                                   try {
                                       owner.notifyChanged(status, msg);
                                       owner.logger7.d(owner.tag, "state = updateOnChanged: " + curState.type);
                                       LorvevelDeviceListener listener = curState.listener;
                                       if (listener != null)
                                       {
                                           listener.onChanged(status, msg);
                                       }
                                       return;
                                   }
                                       catch (Exception ex)
                                   {
                                       error = ex;
                                       break;
                                   }
                               // Ordinals listed in neither group, such as 0, 9 or 10, end run()
                               // with no notification and no log.
                               default:
                                   return;
                           }
                           // Reached only through a break from one of the catch blocks above.
                           owner.logger7.e(error);
                           return;
                       }
                       // Mode 1 has no try. The owner is notified first, and an exception from the
                       // logger, a null state or the listener then leaves run() after notifyRead
                       // has returned.
                       case 1:
                       {
                           Ab1568DeviceControl owner = this.owner;
                           LorvevelStatusCode status = this.status;
                           LorvevelBaseMsg msg = this.msg;
                           owner.notifyRead(status, msg);
                           LorvevelLogger logger = owner.logger7;
                           String tag = owner.tag;
                           FlowRequest curState = this.state;
                           logger.d(tag, "state = updateOnRead: " + curState.type);
                           LorvevelDeviceListener listener = curState.listener;
                           if (listener != null)
                           {
                               listener.onRead(status, msg);
                           }
                           return;
                       }
                       // Any mode other than 0 and 1, for example 2 or -1, takes this changed
                       // path, in the same unguarded order as mode 1.
                       default:
                       {
                           Ab1568DeviceControl owner = this.owner;
                           LorvevelStatusCode status = this.status;
                           LorvevelBaseMsg msg = this.msg;
                           owner.notifyChanged(status, msg);
                           LorvevelLogger logger = owner.logger7;
                           String tag = owner.tag;
                           FlowRequest curState = this.state;
                           logger.d(tag, "state = updateOnChanged: " + curState.type);
                           LorvevelDeviceListener listener = curState.listener;
                           if (listener != null)
                           {
                               listener.onChanged(status, msg);
                           }
                           return;
                       }
                   }
      }

    /**
     * Always uses mode 0, so the request type decides the path. This constructor takes state
     * before status and msg, unlike the five-argument one.
     */
    public PairRequest(Ab1568DeviceControl owner, FlowRequest state, LorvevelStatusCode status, LorvevelBaseMsg msg) {
        this.mode = 0;
        this.owner = owner;
        this.state = state;
        this.status = status;
        this.msg = msg;
    }
    }
