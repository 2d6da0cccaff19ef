package com.torronia.sanitas.ar;

import java.io.Serializable;

/**
 * A service offered at a point of interest.
 */
public class ServiceSanitas implements Serializable {
}
