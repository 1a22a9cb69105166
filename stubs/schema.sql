-- Tables of the stand-ins (stubs/): qualitometers, and the lists of the referential and station services.
CREATE TABLE IF NOT EXISTS qualitometres (id integer PRIMARY KEY, code varchar NOT NULL, name varchar NOT NULL);
CREATE TABLE IF NOT EXISTS parameters (code varchar PRIMARY KEY, name varchar NOT NULL, calculated boolean NOT NULL DEFAULT false);
CREATE TABLE IF NOT EXISTS qualifications (code double precision PRIMARY KEY, name varchar NOT NULL);
CREATE TABLE IF NOT EXISTS statuses (code double precision PRIMARY KEY, name varchar NOT NULL);
CREATE TABLE IF NOT EXISTS supports (code double precision PRIMARY KEY, name varchar NOT NULL);
CREATE TABLE IF NOT EXISTS units (code varchar PRIMARY KEY, name varchar NOT NULL);
CREATE TABLE IF NOT EXISTS watersheds (code varchar PRIMARY KEY, name varchar NOT NULL);
CREATE TABLE IF NOT EXISTS qualitometer_network_links (qualitometer integer NOT NULL, network integer NOT NULL,
  PRIMARY KEY (qualitometer, network));
