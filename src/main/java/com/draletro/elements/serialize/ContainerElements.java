package com.draletro.elements.serialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A saved project: the canvas size and position and its layers in order.
 */
public class ContainerElements implements Serializable {
    public int ancho;
    public int alto;
    public int marginTop;
    public List<Element> listado = new ArrayList<>();
}
