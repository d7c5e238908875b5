/*
 * Holds the controller for subclasses. WikieTalkieApp creates one by reflection through the single
 * Controller-argument constructor.
 */
package au.com.dalvetra.wt;

/**
 * Base of a flavour's start-up hook: the app creates the class that the resource initializer_class
 * names, through this constructor.
 */
public class Initializer {
    protected Controller controller;

    public Initializer(Controller controller) {
        this.controller = controller;
    }
}
