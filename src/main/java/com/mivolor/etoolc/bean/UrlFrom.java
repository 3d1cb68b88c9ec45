/*
 * Holds one URL string; Lombok generates accessors, equality, toString and constructor.
 */
package com.mivolor.etoolc.bean;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
public class UrlFrom {
    private String url;
}
