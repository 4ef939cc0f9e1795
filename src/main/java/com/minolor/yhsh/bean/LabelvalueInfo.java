/*
 * A named label group with flags such as required, multi and tree, holding LabelInfo values.
 */
package com.minolor.yhsh.bean;

import java.util.ArrayList;

public class LabelvalueInfo {
    public int visible;

    public ArrayList<String> keyname;

    public String name;

    public String showarg;

    public int require;

    public int multi;

    public int iid;

    public int belong;

    public int tree;

    public ArrayList<LabelInfo> values;

    public String des;

    public class LabelInfo {

        public String des;

        public int visible;

        public int id;

        /**
         * Makes LabelInfo a tree; child stays null unless it is filled, so code walking it must
         * handle null at the leaves.
         */
        public ArrayList<LabelInfo> child;

        public ArrayList<String> keyname;

        public String name;

        public int idx;

        public int subcount;

        public int itemcount;
    }
}
