CREATE KEYSPACE IF NOT EXISTS demo WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
USE demo;
DROP TABLE IF EXISTS people;
DROP AGGREGATE IF EXISTS demo.total;
DROP FUNCTION IF EXISTS demo.total_state;
DROP TYPE IF EXISTS address;
CREATE TYPE address (street text, zip int);
CREATE FUNCTION total_state(state bigint, val int) CALLED ON NULL INPUT RETURNS bigint LANGUAGE java AS $$ return val == null ? state : state + val; $$;
CREATE AGGREGATE total(int) SFUNC total_state STYPE bigint INITCOND 0;
CREATE TABLE people (
  id int, seq int, name text, age int, score bigint, balance decimal, active boolean, created timestamp, birthday date,
  uid uuid, tid timeuuid, ip inet, photo blob, tags list<text>, roles set<text>, attrs map<text, int>, home frozen<address>,
  PRIMARY KEY (id, seq));
INSERT INTO people (id, seq, name, age, score, balance, active, created, birthday, uid, tid, ip, photo, tags, roles, attrs, home)
  VALUES (1, 1, 'Ann', 31, 9000000000, 12.50, true, '2024-05-01 10:20:30+0000', '1993-02-28', 123e4567-e89b-12d3-a456-426614174000,
  50554d6e-29bb-11e5-b345-feff819cdc9f, '10.0.0.1', 0xcafe, ['a', 'b'], {'admin', 'dev'}, {'x': 1, 'y': 2}, {street: 'Main St', zip: 12345});
INSERT INTO people (id, seq, name, age, tags, roles, attrs) VALUES (1, 2, 'Bob', 25, [], {}, {});
INSERT INTO people (id, seq, name) VALUES (2, 1, 'Cid');
SELECT * FROM people;
SELECT demo.total(age) AS total_age FROM people WHERE id = 1;
SELECT * FROM no_such_table;
