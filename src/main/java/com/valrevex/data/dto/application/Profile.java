package com.valrevex.data.dto.application;

import java.io.Serializable;

/**
 * Named by ApplicationFacade only as a type.
 */
public class Profile implements Serializable {
}
