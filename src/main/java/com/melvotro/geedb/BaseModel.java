package com.melvotro.geedb;

/**
 * Base of the stored models. An id of -1 marks a model that has not been saved yet.
 */
public class BaseModel {

    @DbField(name = "_id", id = true)
    private long _id = -1;

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }
}
