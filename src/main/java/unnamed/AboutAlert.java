/*
 * Shows a fixed about text in an alert that replaces whatever the given Display currently shows.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

public final class AboutAlert {
    static private String aboutText = "Hanoi Tower v1.0\n"+
                                      "Энэхvv тоглоомыг \"МУИС-Мэдээллийн Технологийн Сургууль\"-ийн оюутан "+
                                      "Болдын Сүхээ\n"+
                                      "2006-2007 оны хичээлийн жилийн II улирлын кvрсийн ажлын сэдвээрээ "+
                                      "авч хийв.\n";
    public static void showAbout(Display dpy) {
        Alert alert = new Alert("Програмын тухай");
        // FOREVER keeps the alert up until the user dismisses it, instead of closing after a
        // timeout.
        alert.setTimeout(Alert.FOREVER);
        alert.setString(aboutText);
        dpy.setCurrent(alert);
    }
}
