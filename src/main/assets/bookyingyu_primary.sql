-- The book database bookyingyu_primary: presses, series, books, units, words and chapters.
-- BookDatabase runs these statements once, when the database is first opened.
CREATE TABLE app_level (level INTEGER);
INSERT INTO app_level (level) VALUES (2);

CREATE TABLE press (id INTEGER PRIMARY KEY, name TEXT, level INTEGER);
INSERT INTO press (id, name, level) VALUES (1, '人民教育出版社', 1);
INSERT INTO press (id, name, level) VALUES (2, '外语教学与研究出版社', 1);
INSERT INTO press (id, name, level) VALUES (3, '北京师范大学出版社', 2);
INSERT INTO press (id, name, level) VALUES (4, '上海教育出版社', 3);

CREATE TABLE series (id INTEGER PRIMARY KEY, press_id INTEGER, name TEXT, seq INTEGER);
INSERT INTO series (id, press_id, name, seq) VALUES (5, 1, '人教PEP版', 1);
INSERT INTO series (id, press_id, name, seq) VALUES (10, 2, '外研版(三年级起点)', 2);
INSERT INTO series (id, press_id, name, seq) VALUES (18, 3, '北师大版', 3);
INSERT INTO series (id, press_id, name, seq) VALUES (30, 4, '牛津上海版', 4);

CREATE TABLE book (id INTEGER PRIMARY KEY, series_id INTEGER, grade INTEGER, name TEXT, res_name TEXT, seq INTEGER);
INSERT INTO book (id, series_id, grade, name, res_name, seq) VALUES (101, 5, 3, '人教PEP版 三年级上册', 'book_pep_3a', 1);
INSERT INTO book (id, series_id, grade, name, res_name, seq) VALUES (102, 5, 3, '人教PEP版 三年级下册', 'book_pep_3b', 2);
INSERT INTO book (id, series_id, grade, name, res_name, seq) VALUES (103, 10, 3, '外研版 三年级上册', 'book_wy_3a', 1);
INSERT INTO book (id, series_id, grade, name, res_name, seq) VALUES (104, 18, 3, '北师大版 三年级上册', 'book_bsd_3a', 1);
INSERT INTO book (id, series_id, grade, name, res_name, seq) VALUES (105, 30, 3, '牛津上海版 三年级上册', 'book_oxford_3a', 1);
INSERT INTO book (id, series_id, grade, name, res_name, seq) VALUES (201, 5, 4, '人教PEP版 四年级上册', 'book_pep_4a', 1);
INSERT INTO book (id, series_id, grade, name, res_name, seq) VALUES (202, 10, 4, '外研版 四年级上册', 'book_wy_4a', 1);

CREATE TABLE unit (id INTEGER PRIMARY KEY, book_id INTEGER, name TEXT, seq INTEGER);
INSERT INTO unit (id, book_id, name, seq) VALUES (1011, 101, 'Unit 1 Hello!', 1);
INSERT INTO unit (id, book_id, name, seq) VALUES (1012, 101, 'Unit 2 Colours', 2);
INSERT INTO unit (id, book_id, name, seq) VALUES (1013, 101, 'Unit 3 Look at me!', 3);
INSERT INTO unit (id, book_id, name, seq) VALUES (1021, 102, 'Unit 1 Welcome back to school!', 1);
INSERT INTO unit (id, book_id, name, seq) VALUES (1031, 103, 'Module 1 Hello', 1);
INSERT INTO unit (id, book_id, name, seq) VALUES (1051, 105, 'Unit 1 My friends', 1);
INSERT INTO unit (id, book_id, name, seq) VALUES (2011, 201, 'Unit 1 My classroom', 1);
INSERT INTO unit (id, book_id, name, seq) VALUES (2021, 202, 'Module 1 Left and right', 1);

CREATE TABLE word (id INTEGER PRIMARY KEY, unit_id INTEGER, word TEXT, phonetic TEXT, meaning TEXT, image TEXT, seq INTEGER);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (1, 1011, 'hello', 'həˈləʊ', 'int. 你好', 'hello.png', 1);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (2, 1011, 'hi', 'haɪ', 'int. 嗨；你好', 'hi.png', 2);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (3, 1011, 'goodbye', 'ˌɡʊdˈbaɪ', 'int. 再见', 'goodbye.png', 3);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (4, 1012, 'red', 'red', 'adj. 红色的', 'red.png', 1);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (5, 1012, 'green', 'ɡriːn', 'adj. 绿色的', 'green.png', 2);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (6, 1013, 'face', 'feɪs', 'n. 脸', 'face.png', 1);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (7, 1021, 'boy', 'bɔɪ', 'n. 男孩', 'boy.png', 1);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (8, 1021, 'girl', 'ɡɜːl', 'n. 女孩', 'girl.png', 2);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (9, 1031, 'hello', 'həˈləʊ', 'int. 你好', 'hello.png', 1);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (10, 1051, 'friend', 'frend', 'n. 朋友', 'friend.png', 1);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (11, 2011, 'classroom', 'ˈklɑːsruːm', 'n. 教室', 'classroom.png', 1);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (12, 2011, 'window', 'ˈwɪndəʊ', 'n. 窗户', 'window.png', 2);
INSERT INTO word (id, unit_id, word, phonetic, meaning, image, seq) VALUES (13, 2021, 'left', 'left', 'n. 左边', 'left.png', 1);

CREATE TABLE chapter (id INTEGER PRIMARY KEY, book_id INTEGER, name TEXT, first_page INTEGER, last_page INTEGER, seq INTEGER);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (1, 101, 'Unit 1 Hello!', 1, 2, 1);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (2, 101, 'Unit 2 Colours', 3, 4, 2);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (3, 101, 'Unit 3 Look at me!', 5, 6, 3);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (4, 102, 'Unit 1 Welcome back to school!', 1, 2, 1);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (5, 103, 'Module 1 Hello', 1, 2, 1);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (6, 104, 'Unit 1 Hello', 1, 2, 1);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (7, 105, 'Unit 1 My friends', 1, 2, 1);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (8, 201, 'Unit 1 My classroom', 1, 2, 1);
INSERT INTO chapter (id, book_id, name, first_page, last_page, seq) VALUES (9, 202, 'Module 1 Left and right', 1, 2, 1);
