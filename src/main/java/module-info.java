/**
 * Module descriptor: requires the data layer, TreeSQL, injection, logging and Jackson modules, and
 * re-exports the database module to its readers. Only the common package is exported; the internal
 * package is opened to Jackson databind for reflective access.
 */
module com.e1c.g5rt.ans.core.designtime {

    requires javax.inject;
    requires org.slf4j;
    requires com.fasterxml.jackson.core;
    requires com.fasterxml.jackson.databind;
    requires com.fasterxml.jackson.annotation;
    requires datalayer;
    requires datalayer.types;
    requires datalayer.views;
    requires datalayer.views.construction;
    requires datalayer.misc;
    requires treesql.model;
    requires treesql.execution;
    requires com.e1c.g5rt.appengine.ans.espi;

    requires transitive com.e1c.g5rt.datalayer.database;

    exports com.e1c.g5rt.ans.core.designtime.common;

    opens com.e1c.g5rt.ans.core.designtime.internal to com.fasterxml.jackson.databind;

}
