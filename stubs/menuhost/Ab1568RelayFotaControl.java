package menuhost;

/*
 * Stand-in for androidx's MenuProvider as a menu host holds it (served only as an AAR; the name
 * is the one the toolbar's caller gives it): the host helper whose menu it prepares.
 */
public class Ab1568RelayFotaControl {
    public final MenuHostHelper host;

    public Ab1568RelayFotaControl(MenuHostHelper host) {
        this.host = host;
    }
}
