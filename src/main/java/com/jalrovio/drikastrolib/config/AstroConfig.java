/*
 * Holds one set of inputs as a serializable object: a Location2, a DateTime and an Ayanamsha, plus
 * a private city code, gender and place name. Both constructors set the same defaults and differ
 * only in whether the Location2 is built from a Context. toString lists each field declared in
 * this class by reflection, so a field added later shows up in its output with no further code.
 */
package com.jalrovio.drikastrolib.config;

import android.content.Context;

import com.jalrovio.drikastrolib.jni.Ayanamsha;
import com.jalrovio.drikastrolib.jni.DateTime;
import com.jalrovio.drikastrolib.jni.Gender;
import com.jalrovio.drikastrolib.jni.Location2;

import java.io.Serializable;
import java.lang.reflect.Field;

public final class AstroConfig implements Serializable {
    public Location2 calculator;
    public DateTime calcParams;
    public Ayanamsha ayanamsha;
    private long cityCode;
    private Gender gender;
    private String placeName;

    /**
     * Constructor.
     */
    public AstroConfig() {
        this.cityCode = -1;
        this.placeName = null;
        this.gender = Gender.kMale;
        this.ayanamsha = Ayanamsha.kAyanamshaNone;
        calculator = new Location2();
        calcParams = new DateTime();
    }

    /**
     * Constructor.
     *
     * @param context
     */
    public AstroConfig(final Context context) {
        this.cityCode = -1;
        this.placeName = null;
        this.gender = Gender.kMale;
        this.ayanamsha = Ayanamsha.kAyanamshaNone;
        calculator = new Location2(context);
        calcParams = new DateTime();
    }

    /*
     * Print all settings.
     */
    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        String newline = System.getProperty("line.separator");

        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newline);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for (Field field : fields) {
            // Each field gets its own line, which starts with a space and ends with the platform
            // line separator, even when reading the value fails.
            result.append(" ");
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
            } catch (IllegalAccessException ex) {
                // By this point the name and ": " are already appended, so a failed read leaves
                // that line with no value; the exception goes only to standard output.
                System.out.println(ex);
            }
            result.append(newline);
        }
        result.append("}");

        return result.toString();
    }
}
