/*
 * Holds one row of install_record_table, whose only column is the generated id.
 */
package com.velmenia.utracker.dao;

/**
 * An app installation.
 */
public class InstallRecord {

    private Long id;

    public InstallRecord() {
    }

    public InstallRecord(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
