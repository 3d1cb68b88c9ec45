/*
 * Holds a path string and one instance each of four empty inner entity types, reachable only
 * through plain setters and getters. Nothing is validated, and every field starts null.
 */
package com.cm.speech.localservice.beans;

public class BaseCaseInfo {
    private String path;
    private AEntity a;
    private BEntity b;
    private CEntity c;
    private DEntity d;

    public void setPath(String path) {
        this.path = path;
    }

    public void setA(AEntity a) {
        this.a = a;
    }

    public void setB(BEntity b) {
        this.b = b;
    }

    public void setC(CEntity c) {
        this.c = c;
    }

    public void setD(DEntity d) {
        this.d = d;
    }

    public String getPath() {
        return path;
    }

    public AEntity getA() {
        return a;
    }

    public BEntity getB() {
        return b;
    }

    public CEntity getC() {
        return c;
    }

    public DEntity getD() {
        return d;
    }

    /**
     * The four entity classes are non-static and empty, so creating one needs an enclosing
     * BaseCaseInfo instance, as in new BaseCaseInfo().new AEntity().
     */
    public class AEntity {

    }

    public class BEntity {

    }

    public class CEntity {

    }

    public class DEntity {

    }
}
