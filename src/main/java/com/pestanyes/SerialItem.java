package com.pestanyes;

import java.io.Serializable;

/**
 * A chosen background or image, kept in the history: objeto is the item as JSON text.
 */
public class SerialItem implements Serializable {
    public String objeto;
    public String reconocimiento;
    public String tab;
    public int tipoFondo;
    public String urlImageMini;
    public String uriPath;
}
